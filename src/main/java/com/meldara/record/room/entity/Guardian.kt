package com.meldara.record.room.entity

//监护人
data class Guardian(
    val addr: AddrX,//地址
    val extInfo: ExtInfoXX,
    val guardianIdentityId: String,
    val guardianIdentityType: Int,//监护人身份类型
    val identityId: String,//身份证
    val identityImg: IdentityImgX,//身份证
    val identityType: Int,//身份类型
    val manId: String,//编码
    val name: String,//姓名
    val phone: String,//手机号
    val relateGuardian: String,//与监护人关系
    val relateInsureds: Any//被保人manid
)
