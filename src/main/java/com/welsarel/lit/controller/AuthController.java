/*
 * Declares a Spring MVC controller bean that has no request mappings.
 */
package com.welsarel.lit.controller;

import org.springframework.stereotype.Controller;

@Controller
public class AuthController {
}
