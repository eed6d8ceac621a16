/*
 * Callback interface that receives a list of teachers, alongside the base REST hooks.
 */
package com.telvarix.data.rest.interfaces;

import com.telvarix.data.model.Teacher;

import java.util.ArrayList;

public interface TeachersListReady extends iRestCallback {
    void onTeachersListReady(ArrayList<Teacher> teachers);


}
