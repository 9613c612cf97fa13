/*
 * Program entitlement context that Android passes between components as a Parcelable.
 * writeToParcel and the protected constructor must handle the same five fields in the same order.
 */
package sdk.contentdirect.webservice.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramContext implements Parcelable {

    public String Id;

    public String Name;

    public sdk.contentdirect.webservice.models.PolicyThumbnail Policy;

    public Integer PricingPlanId;

    public Integer ProductId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Id);
        dest.writeString(this.Name);
        dest.writeParcelable(this.Policy, flags);
        // writeValue keeps a null Integer distinct from a number, which writeInt could not do.
        dest.writeValue(this.PricingPlanId);
        dest.writeValue(this.ProductId);
    }

    /**
     * Reads the fields in the exact order writeToParcel wrote them; reordering either side would
     * corrupt the values.
     */
    protected ProgramContext(Parcel in) {
        this.Id = in.readString();
        this.Name = in.readString();
        this.Policy = in.readParcelable(PolicyThumbnail.class.getClassLoader());
        this.PricingPlanId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ProductId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The Parcelable contract needs this factory so Android can rebuild single instances and
     * arrays.
     */
    public static final Parcelable.Creator<ProgramContext> CREATOR = new Parcelable.Creator<ProgramContext>() {
        @Override
        public ProgramContext createFromParcel(Parcel source) {
            return new ProgramContext(source);
        }

        @Override
        public ProgramContext[] newArray(int size) {
            return new ProgramContext[size];
        }
    };
}
