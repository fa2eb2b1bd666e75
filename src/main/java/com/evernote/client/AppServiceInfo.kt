/*
 * Pairs a service host with a shard id as a ServiceInfo value.
 */
package com.evernote.client

import service.ServiceInfo

data class AppServiceInfo(
    override val serviceHost: String,
    val shardId: String
) : ServiceInfo
