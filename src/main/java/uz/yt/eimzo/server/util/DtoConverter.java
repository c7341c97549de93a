/*
 * Turns PKCS#7 signature data, certificates and dates into view and JSON objects that use a date
 * pattern read once from configuration. Signer data goes through a ModelViewConverterEx, and
 * certificate data goes through the injected X500NameUtil, which turns the subject name into a
 * map. The pattern defaults to "yyyy-MM-dd HH:mm:ss", so a date prints as, for example,
 * "2020-03-05 14:07:09".
 */
package uz.yt.eimzo.server.util;

import com.google.inject.Inject;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.cams.pki.view.Pkcs7InfoView;
import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.json.SubjectCertificateInfoJson;
import uz.yt.eimzo.server.service.auth.SubjectCertificateInfo;

public class DtoConverter {

    final String dateFormat;

    @Inject
    public DtoConverter(Config config) {
        dateFormat = config.getString("util.dtoconverter.dateformat", "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Guice sets this field only after the constructor returns, so the constructor reads only the
     * configuration.
     */
    @Inject
    X500NameUtil x500NameUtil;

    public Pkcs7InfoView convert(Pkcs7Info info) {
        // Each call builds its own formatter and converter, so no SimpleDateFormat is shared
        // between calls; that class is not thread-safe.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        ModelViewConverterEx mvc = new ModelViewConverterEx(simpleDateFormat, x500NameUtil);
        return mvc.get(info);
    }

    public SubjectCertificateInfo convert(X509Certificate certificate) {
        // The raw subject DN string is kept next to its split form, and the serial number stays a
        // BigInteger until the JSON conversion.
        Map<String, String> subjectName = x500NameUtil.split(certificate.getSubjectDN().getName());
        return new SubjectCertificateInfo(
                certificate.getSerialNumber(),
                certificate.getSubjectDN().getName(),
                subjectName,
                certificate.getNotBefore(),
                certificate.getNotAfter()
        );
    }

    public SubjectCertificateInfoJson convert(SubjectCertificateInfo subjectCertificateInfo) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return new SubjectCertificateInfoJson(
                subjectCertificateInfo.getSerialNumber().toString(16),
                subjectCertificateInfo.getX500Name(),
                subjectCertificateInfo.getSubjectName(),
                simpleDateFormat.format(subjectCertificateInfo.getValidFrom()),
                simpleDateFormat.format(subjectCertificateInfo.getValidTo())
        );
    }

    public String convert(Date time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        return simpleDateFormat.format(time);
    }

    public Pkcs7SignerInfoViewEx convert(Pkcs7SignerInfo info) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        ModelViewConverterEx mvc = new ModelViewConverterEx(simpleDateFormat, x500NameUtil);
        return mvc.get(info);
    }
}
