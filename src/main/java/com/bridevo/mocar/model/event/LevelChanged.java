/*
 * Empty marker event; its type alone carries meaning.
 */
package com.bridevo.mocar.model.event;

public class LevelChanged {
}
