/*
 * Four rotation states, in quarter-turn steps from no rotation.
 */
package com.rallefen.framework.gpuimage;

public enum Rotation {
    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270,
}
