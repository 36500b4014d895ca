/*
 * Groups the live-view control kinds in one enum, with none at ordinal 0.
 */
package com.example.other;

public class ConstantEnum {
    public enum LiveCtlType {
        none,

        voice,
        resolution,
        flip,
        mirror,
        ir,
        zoom,
        snap,
        speak,
        record,
        ptz,
        cruise
    }
}
