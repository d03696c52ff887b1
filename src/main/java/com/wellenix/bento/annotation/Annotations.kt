package com.wellenix.bento.annotation

/** Marks an API that may still change. */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class Beta

/** Marks a member that is public only for the SDK's own use. */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class Internal
