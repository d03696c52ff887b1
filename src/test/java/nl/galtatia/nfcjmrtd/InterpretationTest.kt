/*
 * Reads documents from ChipDocument through MRTDReader with no verifier, and collects each data
 * group's interpreted object by its number. Those objects are fed to MrtdContentInterpreter or
 * EdlDocumentInterpreter, and the resulting content is checked field by field. Images are decoded
 * to Android Bitmaps through the decoder registered in init. The face pictures are generated in
 * one colour, as JPEG or as lossless JPEG 2000 from the jj2000 encoder. This lets decoded pixels
 * be compared with rgb exactly where the format is lossless.
 */
package nl.galtatia.nfcjmrtd

import android.graphics.Bitmap
import chip.ChipCardService
import chip.ChipDocument
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.Serializable
import javax.imageio.ImageIO
import jj2000.j2k.encoder.Encoder
import jj2000.j2k.util.ParameterList
import nl.galtatia.euedl.service.BAPKey
import nl.galtatia.iddoc.connector.http.response.BitmapResponse
import nl.galtatia.iddoc.connector.http.response.HttpResponse
import nl.galtatia.mrtd.ExtendedReaderStatus
import nl.galtatia.mrtd.InterpretedBytes
import nl.galtatia.mrtd.MRTDCallbackAdapter
import nl.galtatia.mrtd.MRTDReader
import nl.galtatia.mrtd.ReaderConfigBuilder
import nl.galtatia.mrtd.VerifierConfigBuilder
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.readermodel.AccessControlStatus
import nl.galtatia.mrtd.readermodel.DocumentType
import nl.galtatia.mrtd.readermodel.VerificationStatus
import nl.galtatia.nfcjmrtd.imagedecoders.DefaultImageDecoder
import nl.galtatia.nfcjmrtd.interpreters.EdlDocumentInterpreter
import nl.galtatia.nfcjmrtd.interpreters.MrtdContentInterpreter
import org.jmrtd.AccessKeySpec
import org.jmrtd.BACKey
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Data groups read from the chip stand-in become document content with decoded images. */
@RunWith(RobolectricTestRunner::class)
class InterpretationTest {
    /**
     * Every pixel of the generated pictures has this colour. Decoded pixels are masked with
     * 0xFFFFFF before comparing, because getPixel returns alpha in the top byte.
     */
    private val rgb = 0xC81432

    init {
        // Image.getImage needs a registered decoder before it can produce a Bitmap.
        Image.addDecoder(DefaultImageDecoder())
    }

    private fun picture(): BufferedImage = BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB).apply {
        for (x in 0 until 24) for (y in 0 until 16) setRGB(x, y, rgb)
    }

    /**
     * JPEG is lossy, so tests that use this output compare image sizes only.
     */
    private fun jpeg() = ByteArrayOutputStream().also { ImageIO.write(picture(), "jpg", it) }.toByteArray()

    /** A lossless JPEG 2000 file made with the codec's encoder. */
    private fun jp2(): ByteArray {
        // The jj2000 Encoder reads and writes by file path, so both ends are temporary files.
        val ppm = File.createTempFile("face", ".ppm").apply { deleteOnExit() }
        val out = File.createTempFile("face", ".jp2").apply { deleteOnExit() }
        // Binary PPM: a header giving width 24, height 16 and maximum 255, then three bytes per
        // pixel. For byte index i, i % 3 picks the shift: 0 takes bits 16–23 of rgb, 1 takes bits
        // 8–15, and 2 takes bits 0–7. Each pixel is therefore rgb in red, green, blue order.
        ppm.writeBytes("P6\n24 16\n255\n".toByteArray() + ByteArray(24 * 16 * 3) { (rgb shr (16 - 8 * (it % 3)) and 0xFF).toByte() })
        // Collects every encoder option whose default (fourth column) is non-null into a table
        // that sits beneath the explicit settings.
        val defaults = ParameterList().apply { Encoder.getAllParameters().filter { it[3] != null }.forEach { setProperty(it[0], it[3]) } }
        // These settings override the defaults: input and output paths, JP2 file format, and
        // lossless coding.
        Encoder(ParameterList(defaults).apply {
            setProperty("i", ppm.path); setProperty("o", out.path); setProperty("file_format", "on"); setProperty("lossless", "on"); setProperty("rate", "-1")
        }).run()
        return out.readBytes()
    }

    /**
     * With a null verifier, only reading and interpretation are exercised. The map is filled from
     * onDocumentFinished, which must have run before read returns.
     */
    private fun read(document: ChipDocument, key: AccessKeySpec, type: DocumentType): Map<Int, Any> {
        val files = HashMap<Int, Any>()
        MRTDReader(null, null).read(ChipCardService(document), key, ReaderConfigBuilder().withDocumentType(type).build(),
            VerifierConfigBuilder().build(), null, object : MRTDCallbackAdapter() {
                override fun onDocumentFinished(documentType: DocumentType, fileCache: Map<Int, InterpretedBytes<Any>>, accessControlStatus: AccessControlStatus,
                                                verificationStatus: VerificationStatus, readerStatus: ExtendedReaderStatus, session: Serializable?) {
                    fileCache.forEach { (dg, bytes) -> files[dg] = bytes.interpretedObject }
                }
            }, null, null)
        return files
    }

    private fun decode(image: Image): Bitmap {
        var bitmap: Bitmap? = null
        // A decode failure becomes an AssertionError. If neither branch runs before andThen
        // returns, bitmap!! throws.
        image.getImage(Bitmap::class.java).andThen({ bitmap = it }, { throw AssertionError(it) })
        return bitmap!!
    }

    @Test
    fun passportReadFromTheChipBecomesIcaoContent() {
        val files = read(ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", jpeg()), BACKey("XA0001234", "850101", "300101"), DocumentType.ICAO_MRTD)
        val content = MrtdContentInterpreter().setDg1File(files[1] as org.jmrtd.lds.icao.DG1File)
            .setDg2File(files[2] as org.jmrtd.lds.icao.DG2File).interpret()

        assertEquals(listOf("DE BRUIJN", "ANNA", "01.01.1985", "01.01.2030", "NLD", ICAODocumentContent.Gender.FEMALE),
            listOf(content.primaryIdentifier, content.secondaryIdentifier, content.interpretedDateOfBirth, content.interpretedDateOfExpiry, content.nationality, content.gender))
        // The JPEG face decodes to the picture's width of 24.
        assertEquals(24, decode(content.faceImages.single()).width)
    }

    @Test
    fun drivingLicenceReadFromTheChipBecomesEdlContent() {
        val sai = "D1NLD15094962111659VW87NL6N84"
        val files = read(ChipDocument.drivingLicence(sai, "5094962111", "15031985", "DE BRUIJN", "ANNA", jpeg()), BAPKey(sai), DocumentType.EU_EDL)
        // The licence's face is data group 6, and it is handed to setDg2File.
        val content: EDLDocumentContent = EdlDocumentInterpreter().setDg1File(files[1] as nl.galtatia.euedl.lds.DG1File)
            .setDg2File(files[6] as org.jmrtd.lds.icao.DG2File).setDg5File(files[5] as nl.galtatia.euedl.lds.DG5File)
            .setDg12File(files[12] as nl.galtatia.euedl.lds.DG12File).buildContent()

        // The birth date 15031985 is day, month, year, shown as 15.03.1985.
        assertEquals(listOf("DE BRUIJN", "ANNA", "15.03.1985", "01.01.2030", sai, "B"),
            listOf(content.primaryIdentifier, content.secondaryIdentifier, content.interpretedDateOfBirth, content.interpretedDateOfExpiry, content.saiString, content.categories.single().drivingCategory))
        // The signature decodes to the picture's height of 16, so the same picture bytes serve as
        // the signature.
        assertEquals(16, decode(content.signatureImages.single()).height)
    }

    @Test
    fun edlGroupSetBackToNullLeavesTheNextContent() {
        val sai = "D1NLD15094962111659VW87NL6N84"
        val files = read(ChipDocument.drivingLicence(sai, "5094962111", "15031985", "DE BRUIJN", "ANNA", jpeg()), BAPKey(sai), DocumentType.EU_EDL)
        // The setters return the same interpreter; the first buildContent result is discarded.
        val interpreter = EdlDocumentInterpreter().setDg1File(files[1] as nl.galtatia.euedl.lds.DG1File).setDg5File(files[5] as nl.galtatia.euedl.lds.DG5File)
        interpreter.buildContent()
        // Once DG1 and DG5 are set back to null, the next content must not keep their name,
        // categories or signature image.
        val content = interpreter.setDg1File(null).setDg5File(null).buildContent()

        assertEquals(listOf(null, 0, 0), listOf(content.primaryIdentifier, content.categories.size, content.signatureImages.size))
    }

    @Test
    fun jpeg2000ImagesAreDecoded() {
        val files = read(ChipDocument.idCard("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", jp2()), BACKey("XA0001234", "850101", "300101"), DocumentType.ICAO_MRTD)
        val face = MrtdContentInterpreter().setDg2File(files[2] as org.jmrtd.lds.icao.DG2File).interpret().faceImages.single()
        val bitmap = decode(face)
        // Lossless coding lets the pixel at (5, 5) equal rgb exactly.
        assertEquals(listOf(Image.ImageDataType.JPEG2000, 24, 16, rgb), listOf(face.imageDataType, bitmap.width, bitmap.height, bitmap.getPixel(5, 5) and 0xFFFFFF))
        // HttpResponse.create picks the response type from Content-Type. For image/jp2 it must be
        // a BitmapResponse, or the cast fails.
        val response = HttpResponse.create(mapOf("Content-Type" to "image/jp2"), ByteArrayInputStream(jp2())) as BitmapResponse
        assertEquals(rgb, response.bitmap!!.getPixel(0, 0) and 0xFFFFFF)
    }
}
