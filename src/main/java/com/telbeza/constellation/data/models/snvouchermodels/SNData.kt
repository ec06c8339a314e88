package com.telbeza.constellation.data.models.snvouchermodels

data class SNData(
    val SNStartDate: String,
    val SNExpireDate: String,
    val SNStatus: String,
    val SNIssueDate: String,
    val ProductKey: String?,
    val CustomerID:Long,
    val InAppPurchaseId:String,
){
    /**
    get Purchased Edition from InAppPurchaseId
     **/
    fun getPurchasedEdition():String{
        // With no dot, lastIndexOf gives -1, so the whole id is returned; "a.b.c" gives "c".
        val indexOfLastDot = InAppPurchaseId.lastIndexOf(".")
        return InAppPurchaseId.substring(indexOfLastDot + 1)
    }

    /**
    get App Product Key, falling back to the part of InAppPurchaseId between its first and last dot
     **/
    fun getAppProductKey():String{
        // When ProductKey is null, InAppPurchaseId needs at least two dots, else substring throws;
        // "a.b.c.d" gives "b.c".
        return ProductKey?:let {
            val indexOfFirstDot = InAppPurchaseId.indexOf(".")
            val indexOfLastDot = InAppPurchaseId.lastIndexOf(".")
            InAppPurchaseId.substring(indexOfFirstDot + 1, indexOfLastDot)
        }
    }
}
