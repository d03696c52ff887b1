package com.pelmelin.nfc.di

import com.pelmelin.core.ServiceLocator
import com.pelmelin.nfc.usecases.CreateMrtdReadRequestUseCase
import com.pelmelin.nfc.usecases.ReadIdImageLoader
import com.pelmelin.nfc.usecases.ReadNfcDocumentUseCase

/**
 * Supplies the NFC use cases to the view models' default constructor arguments.
 */
object NfcUseCaseProvider {
    /** Shared, so that a new read waits for the previous one through its isReading flag. */
    private val readNfcDocumentUseCase by lazy { ReadNfcDocumentUseCase() }

    fun provideImageLoader() = ReadIdImageLoader()

    fun provideCreateMrtdReadRequestUseCase() = CreateMrtdReadRequestUseCase(ServiceLocator.applicationContext)

    fun provideReadNfcDocumentUseCase() = readNfcDocumentUseCase
}
