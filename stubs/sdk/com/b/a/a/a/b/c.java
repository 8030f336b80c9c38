// Stand-in for Universal Image Loader's Md5FileNameGenerator (renamed copy); it is the real UIL 1.9.5 class.
package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

public class c extends Md5FileNameGenerator {
}
