/*
 * Empty marker event with no fields; its type alone is what subscribers match on.
 */
package com.privenex.camerano.events;

public class RestartAppEvent {
}
