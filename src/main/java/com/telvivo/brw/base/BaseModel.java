/*
 * Empty superclass whose subclasses inherit Serializable and Cloneable and each declare their own
 * serialVersionUID.
 */
package com.telvivo.brw.base;

import java.io.Serializable;

/**
 * 所有model的父类:可序列化(Bundle传递),可克隆(SecondTypeVO.clone)
 */
public class BaseModel implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
}
