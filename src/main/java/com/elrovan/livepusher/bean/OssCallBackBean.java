package com.elrovan.livepusher.bean;

/**
 * Reply of upload_callback; callers read nothing from it.
 */
public class OssCallBackBean {
}
