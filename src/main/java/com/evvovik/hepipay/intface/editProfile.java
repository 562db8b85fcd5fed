/*
 * Callback that reports the edited profile fields as strings and a newly chosen photo file.
 */
package com.evvovik.hepipay.intface;

import java.io.File;

public interface editProfile {
    void onProfileEdited(String name, String email, String phone, String province, String birthDate,String gender,String address,String postalCode);
    void onPhotoUpdated(File image);
}
