package com.belvelix.util;

/**
 * Belvelix Link Question and Answer
 *
 */
public final class ILQnA {

	/** question's sequence number  */
    public int questionSN;
    
    /** Answer given by user */
    public String userAnswer;
    
    public ILQnA(int sn, String ans) {
        questionSN = sn;
        userAnswer = ans;
    }
    
}
