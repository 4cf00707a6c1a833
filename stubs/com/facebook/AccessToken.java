/* Stand-in for a Facebook access token (not rebuilt here): only used as a parameter type, it holds nothing. */
package com.facebook;

public final class AccessToken {
}
