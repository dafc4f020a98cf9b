/*
 * Gives log4j plain Logger instances through an anonymous subclass.
 */
package com.fr.third.apache.log4j;

import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

class DefaultCategoryFactory  implements LoggerFactory {

  DefaultCategoryFactory() {
  }

  public
  Logger makeNewLoggerInstance(String name) {
    return new Logger(name) {};
  }
}
