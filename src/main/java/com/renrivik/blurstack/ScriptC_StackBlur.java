/*
 * Java binding for a RenderScript script loaded from the raw resource "stackblur". It pushes
 * values into the script's globals, binds allocations to its pointer globals, and launches its
 * three kernels after checking their element types. Every export index and kernel slot is
 * positional, so each must match the script's declarations. BlurRenderer calls it in this order:
 * set initializeDv_divsum and run initializeDv to fill the U8 table, bind dv, bitmap and rgb, set
 * the size and radius structs, then run blurHorizontal and blurVertical over the same bitmap
 * allocation.
 */
package com.renrivik.blurstack;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSRuntimeException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_StackBlur extends ScriptC {
    private static final String __rs_resource_name = "stackblur";
    // Constructor
    public  ScriptC_StackBlur(RenderScript rs) {
        // Finds the script by name among the app's raw resources; getIdentifier returns 0 when no
        // such resource exists.
        this(rs,
                rs.getApplicationContext().getResources(),
                rs.getApplicationContext().getResources().getIdentifier(
                        __rs_resource_name, "raw",
                        rs.getApplicationContext().getPackageName()));
    }

    /**
     * Builds the Elements once so the kernel launchers can check allocation types against them.
     */
    public  ScriptC_StackBlur(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
        __ScriptField_SizeStruct = ScriptField_SizeStruct.createElement(rs);
        __ScriptField_RadiusStruct = ScriptField_RadiusStruct.createElement(rs);
        __I32 = Element.I32(rs);
        __U8 = Element.U8(rs);
        __U8_4 = Element.U8_4(rs);
    }

    private Element __ScriptField_SizeStruct;
    private Element __ScriptField_RadiusStruct;
    private Element __I32;
    private Element __U8;
    private Element __U8_4;
    private FieldPacker __rs_fp_ScriptField_SizeStruct;
    private FieldPacker __rs_fp_ScriptField_RadiusStruct;
    private FieldPacker __rs_fp_I32;
    private final static int mExportVarIdx_sizeStruct = 0;
    private ScriptField_SizeStruct.Item mExportVar_sizeStruct;
    /**
     * Packs width then height as two 32-bit ints into 8 bytes, the SizeStruct layout; the
     * one-entry dimension array marks a single struct. The Item reference is kept as passed, so
     * later edits to it change what get_sizeStruct returns but not the script's copy until this is
     * called again.
     */
    public synchronized void set_sizeStruct(ScriptField_SizeStruct.Item v) {
        mExportVar_sizeStruct = v;
        FieldPacker fp = new FieldPacker(8);
        fp.addI32(v.width);
        fp.addI32(v.height);
        int[] __dimArr = new int[1];
        __dimArr[0] = 1;
        setVar(mExportVarIdx_sizeStruct, fp, __ScriptField_SizeStruct, __dimArr);
    }

    public ScriptField_SizeStruct.Item get_sizeStruct() {
        return mExportVar_sizeStruct;
    }

    public Script.FieldID getFieldID_sizeStruct() {
        return createFieldID(mExportVarIdx_sizeStruct, null);
    }

    private final static int mExportVarIdx_radiusStruct = 1;
    private ScriptField_RadiusStruct.Item mExportVar_radiusStruct;
    /**
     * Works like set_sizeStruct but with 12 bytes in the order radius, div, divsum; for radius 5,
     * BlurRenderer sends 5, 11 and 36.
     */
    public synchronized void set_radiusStruct(ScriptField_RadiusStruct.Item v) {
        mExportVar_radiusStruct = v;
        FieldPacker fp = new FieldPacker(12);
        fp.addI32(v.radius);
        fp.addI32(v.div);
        fp.addI32(v.divsum);
        int[] __dimArr = new int[1];
        __dimArr[0] = 1;
        setVar(mExportVarIdx_radiusStruct, fp, __ScriptField_RadiusStruct, __dimArr);
    }

    public ScriptField_RadiusStruct.Item get_radiusStruct() {
        return mExportVar_radiusStruct;
    }

    public Script.FieldID getFieldID_radiusStruct() {
        return createFieldID(mExportVarIdx_radiusStruct, null);
    }

    private final static int mExportVarIdx_bitmap = 2;
    private Allocation mExportVar_bitmap;
    /**
     * Binds v to the pointer global in slot 2, or unbinds it when v is null, and keeps the
     * reference for get_bitmap.
     */
    public void bind_bitmap(Allocation v) {
        mExportVar_bitmap = v;
        if (v == null) bindAllocation(null, mExportVarIdx_bitmap);
        else bindAllocation(v, mExportVarIdx_bitmap);
    }

    public Allocation get_bitmap() {
        return mExportVar_bitmap;
    }

    private final static int mExportVarIdx_rgb = 3;
    private Allocation mExportVar_rgb;
    /**
     * Slot 3 holds the intermediate buffer, which BlurRenderer sizes at one U8_3 per pixel.
     */
    public void bind_rgb(Allocation v) {
        mExportVar_rgb = v;
        if (v == null) bindAllocation(null, mExportVarIdx_rgb);
        else bindAllocation(v, mExportVarIdx_rgb);
    }

    public Allocation get_rgb() {
        return mExportVar_rgb;
    }

    private final static int mExportVarIdx_dv = 4;
    private Allocation mExportVar_dv;
    /**
     * Slot 4 holds the table that initializeDv fills; BlurRenderer binds it again before each
     * blur.
     */
    public void bind_dv(Allocation v) {
        mExportVar_dv = v;
        if (v == null) bindAllocation(null, mExportVarIdx_dv);
        else bindAllocation(v, mExportVarIdx_dv);
    }

    public Allocation get_dv() {
        return mExportVar_dv;
    }

    private final static int mExportVarIdx_initializeDv_divsum = 5;
    private int mExportVar_initializeDv_divsum;
    /**
     * Sets the int global in slot 5 before recording it for the getter; BlurRenderer sets it just
     * before launching initializeDv.
     */
    public synchronized void set_initializeDv_divsum(int v) {
        setVar(mExportVarIdx_initializeDv_divsum, v);
        mExportVar_initializeDv_divsum = v;
    }

    public int get_initializeDv_divsum() {
        return mExportVar_initializeDv_divsum;
    }

    public Script.FieldID getFieldID_initializeDv_divsum() {
        return createFieldID(mExportVarIdx_initializeDv_divsum, null);
    }

    /**
     * The signature value 2 marks a kernel with only an output, which matches
     * forEach_initializeDv; the blur kernels use 1, for input only.
     */
    private final static int mExportForEachIdx_initializeDv = 1;
    public Script.KernelID getKernelID_initializeDv() {
        return createKernelID(mExportForEachIdx_initializeDv, 2, null, null);
    }

    public void forEach_initializeDv(Allocation aout) {
        forEach_initializeDv(aout, null);
    }

    /**
     * Throws RSRuntimeException unless aout holds U8 elements; a null sc runs the kernel over the
     * whole allocation.
     */
    public void forEach_initializeDv(Allocation aout, Script.LaunchOptions sc) {
        // check aout
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(mExportForEachIdx_initializeDv, null, aout, null, sc);
    }

    private final static int mExportForEachIdx_blurHorizontal = 2;
    public Script.KernelID getKernelID_blurHorizontal() {
        return createKernelID(mExportForEachIdx_blurHorizontal, 1, null, null);
    }

    public void forEach_blurHorizontal(Allocation ain) {
        forEach_blurHorizontal(ain, null);
    }

    /**
     * Requires U8_4 input; BlurRenderer narrows the launch through sc to x from 0 to 1 over every
     * row, which gives one invocation per row.
     */
    public void forEach_blurHorizontal(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_blurHorizontal, ain, null, null, sc);
    }

    private final static int mExportForEachIdx_blurVertical = 3;
    public Script.KernelID getKernelID_blurVertical() {
        return createKernelID(mExportForEachIdx_blurVertical, 1, null, null);
    }

    public void forEach_blurVertical(Allocation ain) {
        forEach_blurVertical(ain, null);
    }

    /**
     * Same type check. BlurRenderer launches this after the horizontal pass with x covering every
     * column and y from 0 to 1, which gives one invocation per column.
     */
    public void forEach_blurVertical(Allocation ain, Script.LaunchOptions sc) {
        // check ain
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(mExportForEachIdx_blurVertical, ain, null, null, sc);
    }

}
