package com.elrovan.livepusher.bean;

/**
 * Reply of apply_cancel; callers read nothing from it.
 */
public class UnRegisterBean {
}
