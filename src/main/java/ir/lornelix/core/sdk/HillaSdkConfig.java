/*
 * Static getters over one SharedPreferences file. Each call opens the file again, so a value the
 * host commits is seen by the next call, and a key never written yields the default given here.
 * Nothing here writes; GatewayTest and ExampleHost write the same file under the same key names.
 */
package ir.lornelix.core.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The host app's settings, read from the HILLA_PAY_PREF preferences that the host writes. The
 * look settings are resource ids of the host app; zero leaves the SDK's own look.
 */
public final class HillaSdkConfig {

    private HillaSdkConfig() {
    }

    public static String getApiKey(Context context) {
        // With no key stored the default comes back, and SelectionActivityTest shows a payment
        // then ends with the api_key_message text.
        return preferences(context).getString("HILLA_PAY_API_KEY", "");
    }

    public static int getImgMain(Context context) {
        return preferences(context).getInt("HILLA_PAY_IMG_MAIN", 0);
    }

    public static int getImgMain2(Context context) {
        return preferences(context).getInt("HILLA_PAY_IMG_MAIN2", 0);
    }

    public static int getLineColor(Context context) {
        return preferences(context).getInt("HILLA_PAY_LINE_COLOR", 0);
    }

    public static int getTextColor(Context context) {
        return preferences(context).getInt("HILLA_PAY_TEXT_COLOR", 0);
    }

    /** A path inside the host's assets; empty for the SDK's own font. */
    public static String getFont(Context context) {
        return preferences(context).getString("HILLA_PAY_FONT", "");
    }

    public static int getCurvedSize(Context context) {
        // Defaults to 5, the only number setting here whose default is not zero.
        return preferences(context).getInt("HILLA_PAY_CURVED_SIZE", 5);
    }

    public static int getBgSeekBar(Context context) {
        return preferences(context).getInt("HILLA_PAY_BG_SEEK_BAR", 0);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("HILLA_PAY_PREF", Context.MODE_PRIVATE);
    }
}
