// Stand-in for the Tencent real-time ASR SDK: the credentials a recognizer is created with.
package com.tencent.aai.auth;

public abstract class AbsCredentialProvider {
}
