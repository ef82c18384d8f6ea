// Stand-in for the media SDK's (com.polly.mobile) player role.
package com.polly.mobile.util;

public enum PlayerRole {
    User,
    UserInteractive
}
