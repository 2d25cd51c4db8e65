// Stand-in for androidx.biometric's BiometricPrompt.PromptInfo.
package biometric;

/**
 * Unlike androidx, which builds PromptInfo with its Builder and reads the title through getTitle,
 * this stub takes the title in a public constructor and keeps it in a public field.
 */
public final class PromptSettings {
    public final CharSequence title;

    public PromptSettings(CharSequence title) {
        this.title = title;
    }
}
