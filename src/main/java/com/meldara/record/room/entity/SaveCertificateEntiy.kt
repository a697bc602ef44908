/*
 * Subclass of BaseBean with SaveCertificateBean as its type argument, declaring no further
 * members.
 */
package com.meldara.record.room.entity

import com.meldara.network.BaseBean

class SaveCertificateEntiy : BaseBean<SaveCertificateBean>() {}
