/*
 * Asset file names of the JSON templates and of the model-to-template mapping that MSJason loads.
 */
package discovery;

public class MSFilePath {

    public static final String STANDARD_TEMPLATE_PATH = "StandardTemplate.json";
    public static final String BROTHER_TEMPLATE_PATH = "BrotherTemplate.json";
    public static final String HP_TEMPLATE_PATH = "HPTemplate.json";
    public static final String EPSON_TEMPLATE_PATH = "EpsonTemplate.json";
    public static final String  MODEL_TEMPLATE_PATH = "ModelTemplateMapping.json";
}
