/*
 * Specializes BaseBean with CertificateBean as its type argument and adds no members.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class CertificateInfo : BaseBean<CertificateBean>()
