/*
 * Checks that look settings a host stores in the HILLA_PAY_PREF shared preferences reach the
 * failed-result screen: the text color and font on the terminal name, and the corner radius on the
 * failed button's drawable.
 */
package ir.lornelix.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import ir.lornelix.core.activities.failedresult.FailedResultActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StyleTest {

    @Test
    public void hostLookSettingsReachTheScreen() {
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are stored before the activity below is
        // built and reads them.
        context.getSharedPreferences("HILLA_PAY_PREF", Context.MODE_PRIVATE).edit()
                .putInt("HILLA_PAY_TEXT_COLOR", android.R.color.holo_orange_dark)
                .putString("HILLA_PAY_FONT", "fonts/lornelix_font.ttf")
                .putInt("HILLA_PAY_CURVED_SIZE", 12).commit();

        FailedResultActivity screen = Robolectric.buildActivity(FailedResultActivity.class,
                new Intent(context, FailedResultActivity.class).putExtra("TERMINAL_NAME", "Demo Shop")).setup().get();

        TextView name = screen.findViewById(R.id.txtTerminalName);
        // The preference holds a color resource id rather than a color, so the expected value is
        // that resource resolved through getColor.
        assertEquals(context.getColor(android.R.color.holo_orange_dark), name.getCurrentTextColor());
        assertEquals("fonts/lornelix_font.ttf", shadowOf(name.getTypeface()).getFontDescription().getFamilyName());
        GradientDrawable button = (GradientDrawable) ((ImageView) screen.findViewById(R.id.imgBtnFailed)).getDrawable();
        // Compared with zero tolerance: the stored 12 must reach the drawable as exactly 12f, with
        // no scaling on the way.
        assertEquals(12f, button.getCornerRadius(), 0f);
    }
}
