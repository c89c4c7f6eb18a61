/*
 * Java mirror of a script struct made of three 32-bit ints, radius, div and divsum, together with
 * an Allocation that holds an array of them. Values are staged in a Java-side Item array and a
 * packed FieldPacker buffer. They are then pushed to the Allocation one field, one struct or all
 * at once through copyAll. createCustom accepts only a Type.Builder made by createTypeBuilder.
 * BlurRenderer uses only Item, which it passes to ScriptC_StackBlur.set_radiusStruct.
 */
package com.renrivik.blurstack;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.FieldPacker;
import android.support.v8.renderscript.RSIllegalArgumentException;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Script;
import android.support.v8.renderscript.Type;

import java.lang.ref.WeakReference;

public class ScriptField_RadiusStruct extends Script.FieldBase {
    /**
     * One struct on the Java side, 12 bytes, with fields at byte offsets 0, 4 and 8. Its fields
     * and constructor are package-private, so only this package can build and fill an Item.
     */
    static public class Item {
        final static public int sizeof = 4*3;

        int radius;
        int div;
        int divsum;

        Item() {
        }

    }

    private Item[] mItemArray = null;
    private FieldPacker mIOBuffer = null;

    /**
     * Weakly holds the Element last made by createTypeBuilder; once that Element is collected,
     * get() returns null and createCustom's check throws.
     */
    static private WeakReference<Element> mElementCache = new WeakReference<Element>(null);
    /**
     * Builds a new Element on every call; field order must match copyToArrayLocal and
     * ScriptC_StackBlur.set_radiusStruct.
     */
    static public Element createElement(RenderScript rs) {
        Element.Builder eb = new Element.Builder(rs);
        eb.add(Element.I32(rs), "radius");
        eb.add(Element.I32(rs), "div");
        eb.add(Element.I32(rs), "divsum");
        return eb.create();
    }

    /**
     * Sets only the Element; the factory methods below assign mAllocation themselves.
     */
    private ScriptField_RadiusStruct(RenderScript rs) {
        mElement = createElement(rs);
    }

    /**
     * init from Script.FieldBase creates the Allocation for count structs; the next overload also
     * passes usage flags.
     */
    public ScriptField_RadiusStruct(RenderScript rs, int count) {
        mElement = createElement(rs);
        init(rs, count);
    }

    public ScriptField_RadiusStruct(RenderScript rs, int count, int usages) {
        mElement = createElement(rs);
        init(rs, count, usages);
    }

    static public ScriptField_RadiusStruct create1D(RenderScript rs, int dimX, int usages) {
        ScriptField_RadiusStruct obj = new ScriptField_RadiusStruct(rs);
        obj.mAllocation = Allocation.createSized(rs, obj.mElement, dimX, usages);
        return obj;
    }

    static public ScriptField_RadiusStruct create1D(RenderScript rs, int dimX) {
        return ScriptField_RadiusStruct.create1D(rs, dimX, Allocation.USAGE_SCRIPT);
    }

    static public ScriptField_RadiusStruct create2D(RenderScript rs, int dimX, int dimY) {
        return ScriptField_RadiusStruct.create2D(rs, dimX, dimY, Allocation.USAGE_SCRIPT);
    }

    /**
     * Builds a dimX by dimY Type of this struct and allocates it.
     */
    static public ScriptField_RadiusStruct create2D(RenderScript rs, int dimX, int dimY, int usages) {
        ScriptField_RadiusStruct obj = new ScriptField_RadiusStruct(rs);
        Type.Builder b = new Type.Builder(rs, obj.mElement);
        b.setX(dimX);
        b.setY(dimY);
        Type t = b.create();
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    /**
     * Records the new Element so a Type from this builder passes createCustom's check.
     */
    static public Type.Builder createTypeBuilder(RenderScript rs) {
        Element e = ScriptField_RadiusStruct.createElement(rs);
        mElementCache = new WeakReference<Element>(e);
        return new Type.Builder(rs, e);
    }

    static public ScriptField_RadiusStruct createCustom(RenderScript rs, Type.Builder tb, int usages) {
        ScriptField_RadiusStruct obj = new ScriptField_RadiusStruct(rs);
        Type t = tb.create();
        // Compares Element references: the builder's must be the one createTypeBuilder made.
        if (t.getElement() != mElementCache.get())
            throw new RSIllegalArgumentException("Type.Builder did not match expected element type.");
        obj.mElement = t.getElement();
        obj.mAllocation = Allocation.createTyped(rs, t, usages);
        return obj;
    }

    /**
     * Writes one Item, radius then div then divsum, at the packer's current position.
     */
    private void copyToArrayLocal(Item i, FieldPacker fp) {
        fp.addI32(i.radius);
        fp.addI32(i.div);
        fp.addI32(i.divsum);
    }

    /**
     * Lazily sizes mIOBuffer to X times 12 bytes, then seeks to the item's offset; index 3 starts
     * at byte 36.
     */
    private void copyToArray(Item i, int index) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        mIOBuffer.reset(index * Item.sizeof);
        copyToArrayLocal(i, mIOBuffer);
    }

    /**
     * Stores the Item reference. With copyNow it is also packed into mIOBuffer and sent as 12
     * bytes to element index; otherwise only copyAll sends it.
     */
    public synchronized void set(Item i, int index, boolean copyNow) {
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        mItemArray[index] = i;
        if (copyNow) {
            copyToArray(i, index);
            FieldPacker fp = new FieldPacker(Item.sizeof);
            copyToArrayLocal(i, fp);
            mAllocation.setFromFieldPacker(index, fp);
        }
    }

    /**
     * Returns null until some setter creates the array.
     */
    public synchronized Item get(int index) {
        if (mItemArray == null) return null;
        return mItemArray[index];
    }

    /**
     * Creates the buffer, array and Item as needed. With copyNow it writes at byte index*12 in
     * mIOBuffer and sends 4 bytes to component 0 of element index.
     */
    public synchronized void set_radius(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].radius = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 0);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 0, fp);
        }
    }

    /**
     * Component 1 at byte offset 4, so for index 2 the buffer position is 28.
     */
    public synchronized void set_div(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].div = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 4);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 1, fp);
        }
    }

    /**
     * Component 2 at byte offset 8.
     */
    public synchronized void set_divsum(int index, int v, boolean copyNow) {
        if (mIOBuffer == null) {
            mIOBuffer = new FieldPacker(getType().getX() * Item.sizeof);
        }
        if (mItemArray == null) {
            mItemArray = new Item[getType().getX()];
        }
        if (mItemArray[index] == null) {
            mItemArray[index] = new Item();
        }
        mItemArray[index].divsum = v;
        if (copyNow) {
            mIOBuffer.reset(index * Item.sizeof + 8);
            mIOBuffer.addI32(v);
            FieldPacker fp = new FieldPacker(4);
            fp.addI32(v);
            mAllocation.setFromFieldPacker(index, 2, fp);
        }
    }

    /**
     * Returns 0 before any set; once the array exists, the slot at index must hold an Item,
     * because its field is read directly.
     */
    public synchronized int get_radius(int index) {
        if (mItemArray == null) return 0;
        return mItemArray[index].radius;
    }

    public synchronized int get_div(int index) {
        if (mItemArray == null) return 0;
        return mItemArray[index].div;
    }

    public synchronized int get_divsum(int index) {
        if (mItemArray == null) return 0;
        return mItemArray[index].divsum;
    }

    /**
     * The array must exist and every slot must hold an Item, since each one is packed at its
     * offset; the whole buffer then goes out from element 0 in one call.
     */
    public synchronized void copyAll() {
        for (int ct=0; ct < mItemArray.length; ct++) copyToArray(mItemArray[ct], ct);
        mAllocation.setFromFieldPacker(0, mIOBuffer);
    }

}
