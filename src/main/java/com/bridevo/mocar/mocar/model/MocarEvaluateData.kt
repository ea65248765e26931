/*
 * Serializable value carrying a single evaluation flag as a Boolean.
 */
package com.bridevo.mocar.mocar.model

import java.io.Serializable

data class MocarEvaluateData(val isEvalute: Boolean) : Serializable
