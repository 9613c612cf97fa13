/*
 * Checks that the caption-choice adapter turns locale tags into rows, appends an Off row after
 * them, and marks exactly one row by its text color and background. Rows are built with getView
 * against a throwaway FrameLayout parent, and assertRow reads each row's label and background
 * cell.
 */
package com.evtetec.disneylife.adapters;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VideoSubtitleOptionsAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void captionChoiceEndsWithOffWhichIsChosenWhenNothingPlays() {
        // Three locales give four rows; with null as the second argument no caption is playing, so
        // the Off row at index 3 is the marked one.
        VideoSubtitleOptionsAdapter adapter = new VideoSubtitleOptionsAdapter(Arrays.asList("en-GB", "fr-FR", "pt-BR"), null, context);
        FrameLayout list = new FrameLayout(context);

        assertEquals(4, adapter.getCount());
        assertRow(adapter.getView(0, null, list), "English", false);
        assertRow(adapter.getView(1, null, list), "Fran\u00e7ais", false);
        // en-GB and fr-FR are expected as language names, while pt-BR is expected to stay as its
        // raw tag.
        assertRow(adapter.getView(2, null, list), "pt-BR", false);
        assertRow(adapter.getView(3, null, list), "Off", true);

        // The caption playing is the one marked, and a recycled row loses its old mark.
        adapter.updateSelectedCC(1);
        // Row 3 is built while caption 1 is selected; passing it back below as the recycled view
        // checks that rebinding clears the mark it carried.
        View recycled = adapter.getView(3, null, list);
        assertRow(adapter.getView(1, null, list), "Fran\u00e7ais", true);
        assertRow(adapter.getView(3, recycled, list), "Off", false);
    }

    private void assertRow(View row, String text, boolean selected) {
        TextView label = row.findViewById(R.id.videoOptionText);
        assertEquals(text, label.getText().toString());
        assertEquals(context.getColor(selected ? R.color.video_options_selected_text : R.color.video_options_unselected_text),
                label.getCurrentTextColor());
        // The cast expects the background cell to hold a plain ColorDrawable, transparent when the
        // row is not selected.
        int background = ((ColorDrawable) row.findViewById(R.id.videoAudioCellBackground).getBackground()).getColor();
        assertEquals(selected ? context.getColor(R.color.video_options_selected_bg) : Color.TRANSPARENT, background);
    }
}
