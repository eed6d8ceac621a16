/*
 * Callback interface that receives one answer result, alongside the base REST hooks.
 */
package com.telvarix.data.rest.interfaces;

import com.telvarix.data.model.qa.AnswerResult;

public interface GetAnswersReady extends iRestCallback {
    void onGetAnswersReady(AnswerResult answerResult);
}
