/*
 * Kinds of map action; LoadingAction and LoadedAction set Loading and Loaded.
 */
package com.bridevo.mocar.mocar.ui.map

enum class ActionType{
    Loading,
    Loaded,
    seleted
}
