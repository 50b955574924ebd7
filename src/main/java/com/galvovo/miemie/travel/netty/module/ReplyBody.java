/*
 * Empty Serializable base type with a fixed serialVersionUID of 1L.
 */
package com.galvovo.miemie.travel.netty.module;

import java.io.Serializable;

public class ReplyBody implements  Serializable {

    private static final long serialVersionUID = 1L;
}
