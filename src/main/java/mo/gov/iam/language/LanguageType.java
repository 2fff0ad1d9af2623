/*
 * Lists the four supported languages, each carrying the code string that LanguageUtils stores in
 * preferences and compares against.
 */
package mo.gov.iam.language;

public enum LanguageType {

    // zh_TW is default language
    ZH_TW("zh_TW"),
    ZH_CN("zh_CN"),
    EN("en"),
    PT("pt");

    public String name;

    LanguageType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
