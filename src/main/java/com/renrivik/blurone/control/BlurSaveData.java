/*
 * Gson-stored bundle of the current blur settings and a list of saved ones.
 */
package com.renrivik.blurone.control;

import java.io.Serializable;
import java.util.ArrayList;

public class BlurSaveData implements Serializable {
    public BlurData blurData;
    public ArrayList<BlurData>saveList;
}
