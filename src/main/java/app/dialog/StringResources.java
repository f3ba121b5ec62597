/*
 * Fills a string table from a language-specific asset file at construction, and as a side effect
 * shrinks the shared dialog text sizes for two languages. getMessage looks up by enum constant
 * name through getString.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Loads key=value lines from an asset file for the given language into a lookup table; a key that
 * the table lacks (every key, when the file is missing) answers the key itself, as
 * ISFramework.getString does.
 */
public class StringResources{

    private HashMap strings;

    public StringResources(Activity activity, String dialogsDirectory, String language) {
        strings = new HashMap();

        // These static writes are never undone, so every dialog built afterwards uses the smaller
        // sizes, even if a later instance loads another language.
        if (language.equals("ru") || language.equals("fr")) {
            DialogSizes.buttonTextSize  = 8;
            DialogSizes.smallTextSize = 6;
        }

        String[] components;
        AssetManager am = activity.getAssets();
        InputStream stream = null;
        try {
            // dialogsDirectory is prepended with no separator, so it must end with one when
            // non-empty.
            stream = am.open(dialogsDirectory + "asoauth_string_" + language + ".txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only a line with exactly one '=' keeps its value. For example, 'a=b' maps a to
                // b, while 'a=b=c' (three parts) or 'a=' (split drops the trailing empty part) map
                // a to an empty string. A repeated key overwrites the earlier one.
                components = line.split("=");
                if(components.length == 2)
                {
                    strings.put(components[0],components[1]);
                }
                else
                {
                    strings.put(components[0],"");
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally
        {
           if (stream != null) {
              try {
                 stream.close();
              }
              catch (IOException e) {
                 e.printStackTrace();
              }
           }
        }
    }

    public String getString(String key){
        Object text = strings.get(key);
        return text == null ? key : (String) text;
    }

    public String getMessage(MessageKey key){
        return getString(key.name());
    }
}
