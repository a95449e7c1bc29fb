package kd.sdk.annotation;

/**
 * Stand-in for the platform SDK's annotation of the same name: a plain marker.
 */
public @interface SdkDeprecated {
}
