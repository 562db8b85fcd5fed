package com.evvovik.hepipay.intface;

import java.io.File;

public interface editProfile {
    void onProfileEdited(String name, String address, String phone, String email, String gender,String BirthDate,String PostalUrbanCity,String postalCode);
    void onPhotoUpdated(File files);
}
