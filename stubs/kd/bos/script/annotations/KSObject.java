package kd.bos.script.annotations;

/**
 * Stand-in for the platform script module's annotation of the same name: a plain marker.
 */
public @interface KSObject {
}
