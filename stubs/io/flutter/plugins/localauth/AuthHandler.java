// Stand-in for local_auth_android's AuthenticationHelper: the prompt info it shows again on resume.
package io.flutter.plugins.localauth;

import biometric.PromptSettings;

public final class AuthHandler {
    public PromptSettings promptSettings;
}
