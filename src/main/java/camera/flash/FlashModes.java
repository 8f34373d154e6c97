package camera.flash;

import android.hardware.Camera;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public final class FlashModes
{

    public static final int ZERO_VALUE = 0;

    static
    {
        Pattern.compile(";");
    }

    /**
     * Turning on prefers torch and falls back to plain on. If none of the wanted modes is
     * supported, or the list is null, the parameters stay untouched.
     */
    public static void setTorchMode(Camera.Parameters parameters, boolean on)
    {
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        final String mode;
        if (on)
        {
            mode = findSupportedMode("flash mode",
                    supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_TORCH,
                    Camera.Parameters.FLASH_MODE_ON);
        }
        else
        {
            mode = findSupportedMode("flash mode",
                    supportedFlashModes,
                    Camera.Parameters.FLASH_MODE_OFF);
        }
        if (mode != null)
        {
            // Skips the setter when the mode is already active.
            if (!mode.equals(parameters.getFlashMode()))
            {
                parameters.setFlashMode(mode);
            }
        }
    }


    /**
     * Look for one of the strings in {@code modes} among {@code itemsAvailable}. Strings will be compared
     * with {@link String#equals(Object)}.
     *
     * @param description       what this setting controls, like "flash mode"
     * @param itemsAvailable    a list of strings that arrived from parameters.getSupported...()
     * @param modes             modes to check for
     * @return the first mode in {@code modes} that exists
     *         in {@code itemsAvailable} or null if no
     *         such mode supported
     */

    public static String findSupportedMode(String description, Collection<String> itemsAvailable, String... modes)
    {
        Arrays.toString(modes);
        Objects.toString(itemsAvailable);
        // A null list, which Camera returns when there is no flash, yields null.
        if (itemsAvailable != null)
        {
            // Modes are tried in the given order, so earlier ones take precedence.
            for (String mode : modes)
            {
                if (itemsAvailable.contains(mode))
                {
                    return mode;
                }
            }
        }
        return null;
    }
}
