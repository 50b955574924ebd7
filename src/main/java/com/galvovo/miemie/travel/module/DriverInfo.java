package com.galvovo.miemie.travel.module;

//司机资料，字段同 UserInfo
public class DriverInfo extends UserInfo {
}
