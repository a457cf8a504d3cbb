package com.elrovan.livepusher.bean;

/**
 * Reply of category; callers read nothing from it.
 */
public class ProjectBean {
}
