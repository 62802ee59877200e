/*
 * Builds the KVMIME messages for upload, query and download requests. Each public method first
 * gets a GenRequestFactory seeded with the metadata, the account name and password as properties,
 * and the patient. Upload then adds an attachment entry for the file, while query and download add
 * the filter as a Base64 property. makeKVMime marshals the request to XML and hands it to a
 * MakeMimeMultipart. For ProvideDocument requests it appends the file as a further part, then
 * wraps the multipart with the two headers.
 */
package com.dalmeto.kvc.gevko.gen;

import com.dalmeto.kvc.message.KVMIME;
import com.dalmeto.kvc.message.MIMEKVHeader;
import com.dalmeto.kvc.message.MIMEStandardHeader;
import com.dalmeto.kvc.message.MakeMimeMultipart;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import javax.mail.MessagingException;
import javax.xml.bind.JAXBException;

public class GenMessageFactory {


    public KVMIME makeUploadMIME(final GenRequestMetaData metaData, File impfpass, final String attachmentType,
                                 final String userName, final String userPassword, final MIMEStandardHeader standardHeader,
                                 final MIMEKVHeader kvHeader, final GenPatient patient)
            throws JAXBException, IOException, MessagingException {

        final GenRequestFactory requestFactory = initRequestFactory(userName, userPassword,
                metaData, patient);

        // Only the name and file name of the attachment entry are set; the file content itself
        // travels as a separate MIME part added in makeKVMime.
        final GenAttachment attachmentImpfpass = makeAttachment(impfpass, attachmentType);

        requestFactory.addAttachment(attachmentImpfpass);
        return makeKVMime(requestFactory.getRequest(), standardHeader, kvHeader, requestFactory, impfpass);
    }

    public KVMIME makeQueryMIME(final GenRequestMetaData metaData, final GenFilter filter, final String userName,
                                final String userPassword, final MIMEStandardHeader standardHeader, final MIMEKVHeader kvheader, GenPatient patient)
            throws JAXBException, IOException, MessagingException {


        final GenRequestFactory requestFactory = initRequestFactory(userName, userPassword,
                metaData, patient);
        requestFactory.addFilter(filter);
        // Query and download run the same steps and differ only in the metadata the caller passes;
        // neither passes a file, so no attachment part is added.
        return makeKVMime(requestFactory.getRequest(), standardHeader, kvheader, requestFactory, null);
    }

    public KVMIME makeDownloadMIME(final GenRequestMetaData metaData,
                                   final String userName, final String userPassword, final MIMEStandardHeader standardHeader,
                                   final MIMEKVHeader kvheader, final GenFilter filter, final GenPatient patient)
            throws JAXBException, IOException, MessagingException {

        final GenRequestFactory requestFactory = initRequestFactory(userName, userPassword,
                metaData, patient);
        requestFactory.addFilter(filter);
        return makeKVMime(requestFactory.getRequest(), standardHeader, kvheader, requestFactory, null);

    }

    /**
     * request must be the object that requestFactory fills, because its workflow key is read only
     * after makeRequestXml has copied the metadata into it.
     */
    private KVMIME makeKVMime(final GenRequest request,
                                     final MIMEStandardHeader standardHeader, final MIMEKVHeader kvheader, final GenRequestFactory requestFactory, final File attachmentFile)
            throws JAXBException, IOException, MessagingException {

        final MakeMimeMultipart mmp = new MakeMimeMultipart();
        final File requestXml = requestFactory.makeRequestXml();
        encodeFileToBase64Binary(requestXml);
        mmp.test(requestXml);

        if (attachmentFile != null) {
            // A file is added only for the ProvideDocument workflow, and any other key sends the
            // request part alone. When a file is given, a null workflow key throws
            // NullPointerException here.
            if (request.getWorkflowKey().equals("ProvideDocument"))
                mmp.addAttachmentAndHeader(attachmentFile, "eIPass-XML-unsigned");
        }

        return new KVMIME(kvheader, standardHeader, mmp.getMulti());


    }

    private String encodeFileToBase64Binary(final File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        byte[] encoded = Base64.getEncoder().encode(bytes);
        return new String(encoded);
    }

    /**
     * The UserName and Password properties are added here, before any filter property, so they
     * come first in the Properties list.
     */
    private GenRequestFactory initRequestFactory(final String userName, final String userPassword,
                                                 final GenRequestMetaData metaData, final GenPatient patient) {
        final GenRequestFactory requestFactory = new GenRequestFactory(metaData);
        requestFactory.addAccountDataProperty(userName, userPassword);
        requestFactory.addPatient(patient);
        return requestFactory;
    }

    /**
     * The attachment name is the caller's attachmentType and the file name is the last path
     * segment, so /tmp/pass.xml gives pass.xml.
     */
    private GenAttachment makeAttachment(final File impfpass, final String attachmentType) {
        final GenAttachment attachmentImpfpass = new GenAttachment();
        attachmentImpfpass.setAttachmentName(attachmentType);
        String filename = impfpass.getName();
        System.out.println("----------------------------------------");
        attachmentImpfpass.setFilename(filename);
        return attachmentImpfpass;
    }


}
