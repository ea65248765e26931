/*
 * Gson reads only the code field; it ignores any other keys in the answer.
 */
package com.bridevo.mocar.data;

import java.io.Serializable;

/**
 * Envelope of the old API's answers (Gson); 0 is success.
 */
public class CommonResponse implements Serializable {
    public int code;
}
