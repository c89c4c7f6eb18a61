/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.renrivik.blurone.base;

public abstract class BaseModel {
}
