/*
 * Loads the security-question strings from an app string-array resource into one list, created on
 * the first getQuestions call, and returns that same list on every later call.
 */
package com.belvelix.util;

import com.belvelix.imationlink.R;
import com.belvelix.imationlink.common.ILApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Store all possible security questions
 * 
 */
public final class ILQuestions {

    private static ILQuestions instance = null;

    private List<String> questions_ = new ArrayList<String>();

    private ILQuestions() {
        String[] questionsStrings = ILApplication.getContext().getResources().getStringArray(R.array.ILSecurityQuestions);
        for (int i = 0; i < questionsStrings.length; ++i)
            questions_.add(questionsStrings[i]); 
    }

    static public List<String> getQuestions() {
        // Requires ILApplication.getContext() to return a context by the time of the first call.
        if (instance == null)
            instance = new ILQuestions();
        return instance.questions_;
    }
}
