/*
 * Command subclass that adds no behaviour of its own.
 */
package com.welsarel.slm.cmd;

import org.lorberen.slim.Command;

public class ServiceCommand extends Command{
}
