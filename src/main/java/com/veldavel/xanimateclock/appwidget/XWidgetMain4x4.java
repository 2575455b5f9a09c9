/*
 * Separate provider class with no code of its own; all its behaviour comes from XWidgetMain1x1.
 */
package com.veldavel.xanimateclock.appwidget;

public class XWidgetMain4x4 extends XWidgetMain1x1 {

}
