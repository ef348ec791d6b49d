/*
 * Loads the SNMP templates bundled as app assets and answers two questions about them: which
 * template fits a device, and which key-to-OID entries a tag holds in a template. The constructor
 * parses each asset into a JSONObject. getTemplateForDeviceOEMId looks a model or OEM identifier
 * up in the mapping file and returns a template name, which getJsonForTagName uses to pick the
 * parsed template. A null name selects the standard template.
 */
package discovery;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSJason {

    /**
     * Parsed asset roots, null until their loader runs, and left null if it fails.
     */
    public JSONObject standardTemplateDict = null;
    public JSONObject brotherTemplateDict = null;
    public JSONObject hpTemplateDict = null;
    public JSONObject epsonTemplateDict = null;
    /**
     * Maps model or OEM identifiers, or parts of them, to template names that getJsonForTagName
     * recognises.
     */
    public JSONObject modelTemplateDict = null;


    /**
     * All loads share one try block, so the first failing asset stops the loads after it and
     * leaves their fields null; on a new instance every null check passes.
     */
    public MSJason(Context context) {
        AssetManager assetManager = context.getAssets();

        try {
            if (standardTemplateDict == null)
                loadStandardTemplate(context, assetManager);
            if (brotherTemplateDict == null)
                loadBrotherTemplate(context, assetManager);
            if (epsonTemplateDict == null)
                loadEpsonTemplate(context, assetManager);
            if (hpTemplateDict == null)
                loadHPTemplate(context, assetManager);
            if (modelTemplateDict == null)
                loadModelTemplate(context, assetManager);

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available(), decodes it as UTF-8 and parses it;
     * the other loaders do the same for their own file and field.
     */
    public void loadStandardTemplate(Context context, AssetManager assetManager) throws IOException, JSONException {

        InputStream file = assetManager.open(MSFilePath.STANDARD_TEMPLATE_PATH);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        String json = new String(formArray, "UTF-8");
        standardTemplateDict = new JSONObject(json);
    }

    public void loadBrotherTemplate(Context context, AssetManager assetManager) throws IOException, JSONException {

        InputStream file = assetManager.open(MSFilePath.BROTHER_TEMPLATE_PATH);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        String json = new String(formArray, "UTF-8");
        brotherTemplateDict = new JSONObject(json);
    }

    public void loadEpsonTemplate(Context context, AssetManager assetManager) throws IOException, JSONException {

        InputStream file = assetManager.open(MSFilePath.EPSON_TEMPLATE_PATH);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        String json = new String(formArray, "UTF-8");
        epsonTemplateDict = new JSONObject(json);
    }

    public void loadHPTemplate(Context context, AssetManager assetManager) throws IOException, JSONException {

        InputStream file = assetManager.open(MSFilePath.HP_TEMPLATE_PATH);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        String json = new String(formArray, "UTF-8");
        hpTemplateDict = new JSONObject(json);
    }

    public void loadModelTemplate(Context context, AssetManager assetManager) throws IOException, JSONException {

        InputStream file = assetManager.open(MSFilePath.MODEL_TEMPLATE_PATH);
        byte[] formArray = new byte[file.available()];
        file.read(formArray);
        file.close();
        String json = new String(formArray, "UTF-8");
        modelTemplateDict = new JSONObject(json);
    }

    /**
     * Returns the entries of the tag's object inside the chosen template, in the order keys()
     * yields them. The template name is matched case-insensitively against three names, and any
     * other non-null name gives an empty map. Each template's root holds an object named after it
     * in lower camel case, such as "brotherTemplate", whose children are the tags.
     */
    public LinkedHashMap<String, String> getJsonForTagName(String tagName, String template) {

        LinkedHashMap<String, String> dict = new LinkedHashMap();
        JSONObject names;
        JSONObject oidArray = new JSONObject();
        if (template == null) {
            try {
                names = standardTemplateDict.getJSONObject("standardTemplate");
                oidArray = names.getJSONObject(tagName);

                for (Iterator<String> iterator = oidArray.keys(); iterator.hasNext(); ) {
                    String keyStr = iterator.next();
                    String valueStr = oidArray.getString(keyStr);
                    dict.put(keyStr, valueStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (template.equalsIgnoreCase("BrotherTemplate")) {
            try {
                names = brotherTemplateDict.getJSONObject("brotherTemplate");
                oidArray = names.getJSONObject(tagName);

                for (Iterator<String> iterator = oidArray.keys();
                     iterator.hasNext(); ) {
                    String keyStr = iterator.next();
                    String valueStr = oidArray.getString(keyStr);
                    dict.put(keyStr, valueStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (template.equalsIgnoreCase("HPTemplate")) {
            try {
                names = hpTemplateDict.getJSONObject("hpTemplate");
                // Only this branch checks for the tag first; in the others a missing tag throws a
                // JSONException, which is printed and leaves the map empty.
                if (names.has(tagName)) {
                    oidArray = names.getJSONObject(tagName);

                    for (Iterator<String> iterator = oidArray.keys(); iterator.hasNext(); ) {
                        String keyStr = iterator.next();
                        String valueStr = oidArray.getString(keyStr);
                        dict.put(keyStr, valueStr);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (template.equalsIgnoreCase("EpsonTemplate")) {
            try {
                names = epsonTemplateDict.getJSONObject("epsonTemplate");
                oidArray = names.getJSONObject(tagName);

                for (Iterator<String> iterator = oidArray.keys(); iterator.hasNext(); ) {
                    String keyStr = iterator.next();
                    String valueStr = oidArray.getString(keyStr);
                    dict.put(keyStr, valueStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dict;
    }

    /**
     * Picks a template name, preferring the model identifier and falling back to the OEM
     * identifier; returns null when both are null or nothing matches. For each identifier an exact
     * key is tried first, then the first key in names() order whose lowercase form is contained in
     * the lowercase identifier.
     */
    public String getTemplateForDeviceOEMId(String deviceOEMId, String deviceModelId) {
        String template = null;
        if (deviceModelId != null) {
            try {
                if (modelTemplateDict.has(deviceModelId)) {
                    // An exact key wins, and its value as text is the template name.
                    template = modelTemplateDict.get(deviceModelId).toString();
                    return template;
                }


                JSONArray namearray = modelTemplateDict.names();
                for (int i = 0; i < namearray.length(); i++) {
                    // For example, a mapping key "x100" matches model "Printer X100 Series",
                    // because the lowercased model contains it.
                    String key = namearray.get(i).toString();
                    deviceModelId = deviceModelId.toLowerCase();
                    String TempKey = key.toLowerCase();
                    if (deviceModelId.contains(TempKey)) {
                        template = modelTemplateDict.get(key).toString();
                        return template;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            //Model is not available then we consider OEM ID to get template
            if (deviceOEMId != null) {
                try {
                    if (modelTemplateDict.has(deviceOEMId)) {
                        template = modelTemplateDict.get(deviceOEMId).toString();
                        return template;
                    }


                    JSONArray namearray = modelTemplateDict.names();
                    for (int i = 0; i < namearray.length(); i++) {
                        String key = namearray.get(i).toString();
                        deviceOEMId = deviceOEMId.toLowerCase();
                        String TempKey = key.toLowerCase();
                        if (deviceOEMId.contains(TempKey)) {
                            template = modelTemplateDict.get(key).toString();
                            return template;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return template;
            }
        } else {
            // Without a model id the same OEM lookup runs directly.
            if (deviceOEMId != null) {
                try {
                    if (modelTemplateDict.has(deviceOEMId)) {
                        template = modelTemplateDict.get(deviceOEMId).toString();
                        return template;
                    }


                    JSONArray namearray = modelTemplateDict.names();
                    for (int i = 0; i < namearray.length(); i++) {
                        String key = namearray.get(i).toString();
                        deviceOEMId = deviceOEMId.toLowerCase();
                        String TempKey = key.toLowerCase();
                        if (deviceOEMId.contains(TempKey)) {
                            template = modelTemplateDict.get(key).toString();
                            return template;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return template;
            }
        }
        return template;
    }
}
