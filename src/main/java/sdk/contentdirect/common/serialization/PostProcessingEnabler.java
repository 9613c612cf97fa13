/*
 * Lets Gson-parsed objects finish their own setup. The factory wraps the adapter Gson would
 * otherwise use and, after each read, calls postProcess on any result that implements
 * PostProcessable; writing passes straight through.
 */
package sdk.contentdirect.common.serialization;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class PostProcessingEnabler implements TypeAdapterFactory {


	public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
		
		// getDelegateAdapter skips this factory, so the wrapper does not end up wrapping itself.
		final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
		return new TypeAdapter<T>() {

			@Override
			public final void write(JsonWriter out, T value) throws IOException {
				delegate.write(out, value);
			}

			@Override
			public final T read(JsonReader in) throws IOException {
				T obj = delegate.read(in);
				if (obj instanceof PostProcessable) {
					((PostProcessable) obj).postProcess();
				}
				return obj;
			}
		};
	}

	public interface PostProcessable {
		void postProcess();
	}

}
