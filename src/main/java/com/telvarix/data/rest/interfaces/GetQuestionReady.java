/*
 * Callback interface that receives one question result, alongside the base REST hooks.
 */
package com.telvarix.data.rest.interfaces;

import com.telvarix.data.model.qa.QuestionResult;

public interface GetQuestionReady extends iRestCallback {
    void onGetQuestionReady(QuestionResult questionResult);
}
