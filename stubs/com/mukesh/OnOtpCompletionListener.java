/*
 * Stand-in for the OTP field library's listener (see OtpView).
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
