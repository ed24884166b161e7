package com.lanvenix.droidslator.dictbundle;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class URLFileNameGenerator implements FileNameGenerator {

    private final Md5FileNameGenerator mGenerator = new Md5FileNameGenerator();

    @Override
    public String generate(String url) {
        if (url == null)
            return null;
        // With the scheme removed first, the http and https forms of the same address hash to the
        // same file name.
        return mGenerator.generate(url.replaceFirst("https?:\\/\\/", ""));
    }
}
