/*
 * Callback interface that receives a list of institutions, alongside the base REST hooks.
 */
package com.telvarix.data.rest.interfaces;

import com.telvarix.data.model.Institue;

import java.util.ArrayList;

public interface InstitutionsReady extends iRestCallback {
    void onInstitutionsReady(ArrayList<Institue> institues);
}
