/**
 * Stand-in for the camera SDK's marker interface of shadow-service config enums (the project's
 * ShadowConfigEnum groups implement it); the SDK can't be had here. Nothing calls through it, so it
 * declares nothing.
 */
package com.manager.device.config.shadow;

public interface IShadowConfigEnum {
}
