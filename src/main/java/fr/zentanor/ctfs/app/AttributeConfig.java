package fr.zentanor.ctfs.app;

/**
 * How ThemeLoader checks one setting: its validation rule, its processing mode and the value used
 * when the configured one is invalid.
 */
public class AttributeConfig {
    private final String validation;
    private final String process;
    private final String defaultValue;

    public AttributeConfig(String validation, String process, String defaultValue) {
        this.validation = validation;
        this.process = process;
        this.defaultValue = defaultValue;
    }

    public String getValidation() {
        return validation;
    }

    public String getProcess() {
        return process;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
